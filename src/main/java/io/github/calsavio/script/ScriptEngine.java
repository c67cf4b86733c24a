package io.github.calsavio.script;

import io.github.calsavio.script.api.ScriptInvokeInterceptor;

import java.util.Map;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.kohsuke.groovy.sandbox.GroovyInterceptor;

/**
 * ScriptEngine帮助Groovy SandBox Interceptor, 及一些通用接口.
 */
public interface ScriptEngine {

    /**
     * 调用脚本
     *
     * @param scriptName 脚本名字
     * @param parameters 参数
     * @param <T>        结果类型
     * @return T结果
     */
    <T> T invoke(String scriptName, Map<String, Object> parameters);

    /**
     * 设置编译配置
     *
     * @param compilerConfiguration 配置
     */
    void setCompilerConfiguration(CompilerConfiguration compilerConfiguration);

    /**
     * 增加自定义secure interceptor
     *
     * @param interceptor 自定义secure interceptor
     */
    void addGroovyInterceptor(GroovyInterceptor interceptor);

    /**
     * 增加脚本执行的接口
     *
     * @param scriptInvokeInterceptor 脚本调用接口
     */
    void addScriptInvokeInterceptor(ScriptInvokeInterceptor scriptInvokeInterceptor);

}
