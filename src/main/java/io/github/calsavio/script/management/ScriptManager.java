package io.github.calsavio.script.management;

/**
 * 脚本管理
 *
 */
public interface ScriptManager {

    /**
     * 自定义输入脚本
     *
     * @param scriptName 脚本名字 例如com.customer.CustomerStrategy
     * @param scriptText 脚本内容
     */
    void registerScript(String scriptName, String scriptText);

    /**
     * 取消自定义输入脚本
     *
     * @param scriptName 脚本名字 例如com.customer.CustomerStrategy
     */
    void deRegisterScript(String scriptName);

    /**
     * 清除所有脚本
     */
    void removeAllScript();

    /**
     * 获得脚本状态
     *
     * @return 脚本状态, 内容由子类的实现决定
     */
    String getScriptState();

    /**
     * 脚本池内是否为空
     *
     * @return 是否为空
     */
    boolean isEmpty();

}
