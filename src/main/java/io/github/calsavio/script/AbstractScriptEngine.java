package io.github.calsavio.script;

/**
 * 抽象ScriptEngine SPI接口 由子类去负责脚本的内容和存放、读取
 *
 */
public abstract class AbstractScriptEngine<T> {

    /**
     * 根据脚本名字产生groovy Script实例
     *
     * @param scriptName 名字
     * @param scriptText 脚本内容
     * @return 脚本实例
     */
    protected abstract T generateScriptInstance(String scriptName, String scriptText);

    /**
     * 根据名字去尝试获取groovy Script实例
     *
     * @param scriptName 名字
     * @return 脚本实例
     */
    protected abstract T getScriptInstance(String scriptName);

}
