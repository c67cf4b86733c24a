package io.github.calsavio.script.api;

/**
 * 存放上下文信息, 传入到groovy sandbox里面, 在脚本的执行和执行前中保存相关上下文信息, 使得脚本里面的环境更清晰
 * 类似ServletContext
 *
 */
public interface InvokeContext {

    /**
     * 取得上下文的内容, 例如"ServerContext_CustomerId":"c1001"
     *
     * @param key 键
     * @param <T> 值类型
     * @return 值
     */
    <T> T get(String key);

}
