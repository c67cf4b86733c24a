package io.github.calsavio.script.api;

import java.util.Map;

/**
 * 脚本执行接口
 */
public interface ScriptInvokeInterceptor {

    /**
     * 方法执行前触发
     *
     * @param scriptName 脚本名字
     * @param instance   脚本实例
     * @param parameters 参数
     * @throws Exception 执行中的错误
     */
    void preHandle(String scriptName, Object instance, Map<String, Object> parameters) throws Exception;

}
