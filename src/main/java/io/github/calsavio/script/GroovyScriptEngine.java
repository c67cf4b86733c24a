/*
 * Compiles Groovy script text once per name into a sandboxed Script, keeps it in a map, and runs a
 * fresh instance on each invoke. On invoke, the script-invoke interceptors run first and may
 * change the caller's parameters. The script then runs with a binding copied from those parameters
 * and a context view of the live map. The sandbox interceptors are active only while the script
 * runs. The compiler configuration is read at registration time, so changing it affects only
 * scripts registered afterwards.
 */
package io.github.calsavio.script;

import io.github.calsavio.script.api.InvokeContext;
import io.github.calsavio.script.api.ScriptInvokeInterceptor;
import io.github.calsavio.script.management.ScriptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.kohsuke.groovy.sandbox.GroovyInterceptor;
import org.kohsuke.groovy.sandbox.SandboxTransformer;

/**
 * Groovy SandBox脚本引擎
 */
public class GroovyScriptEngine extends AbstractScriptEngine<Script> implements ScriptEngine, ScriptManager {

    private final Map<String, Script> scripts = new HashMap<>();

    private final List<GroovyInterceptor> groovyInterceptors = new ArrayList<>();

    private final List<ScriptInvokeInterceptor> scriptInvokeInterceptors = new ArrayList<>();

    private CompilerConfiguration compilerConfiguration = CompilerConfiguration.DEFAULT;

    @Override
    protected Script generateScriptInstance(String scriptName, String scriptText) {
        // Builds a new configuration from the current one and copies its customizers in, so the
        // SandboxTransformer added next goes onto this new object and not onto the shared field.
        CompilerConfiguration configuration = new CompilerConfiguration(compilerConfiguration);
        configuration.getCompilationCustomizers().addAll(compilerConfiguration.getCompilationCustomizers());
        // The SandboxTransformer rewrites the compiled calls so that registered GroovyInterceptors
        // can inspect them; parse compiles the text once here, not on each invoke.
        return new GroovyShell(configuration.addCompilationCustomizers(new SandboxTransformer())).parse(scriptText);
    }

    @Override
    protected Script getScriptInstance(String scriptName) {
        return scripts.get(scriptName);
    }

    @Override
    public <T> T invoke(String scriptName, Map<String, Object> parameters) {
        Script instance = getScriptInstance(scriptName);
        if (instance == null) {
            // An unknown or deregistered name fails here with the name as the message, before any
            // interceptor runs.
            throw new IllegalArgumentException(scriptName);
        }
        try {
            // Interceptors run in the order they were added; any exception, including a checked
            // one, is wrapped in a RuntimeException and the script is not run.
            for (ScriptInvokeInterceptor interceptor : scriptInvokeInterceptors) {
                interceptor.preHandle(scriptName, instance, parameters);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A new instance is made from the compiled class for each call, and the binding gets a
        // copy of the parameters taken after preHandle, so interceptor changes are visible but
        // script assignments do not reach the caller's map.
        Script script = InvokerHelper.createScript(instance.getClass(), new Binding(new HashMap<>(parameters)));
        script.setProperty("context", new InvokeContext() {
            @Override
            public <V> V get(String key) {
                // Reads the caller's live map rather than the binding copy; a missing key gives
                // null.
                return (V) parameters.get(key);
            }
        });
        // Interceptors are registered just for this run and removed in finally even when the
        // script throws, so they do not stay active after the call.
        groovyInterceptors.forEach(GroovyInterceptor::register);
        try {
            return (T) script.run();
        } finally {
            groovyInterceptors.forEach(GroovyInterceptor::unregister);
        }
    }

    @Override
    public void setCompilerConfiguration(CompilerConfiguration compilerConfiguration) {
        // Scripts already registered keep the configuration they were compiled with.
        this.compilerConfiguration = compilerConfiguration;
    }

    @Override
    public void addGroovyInterceptor(GroovyInterceptor interceptor) {
        groovyInterceptors.add(interceptor);
    }

    @Override
    public void addScriptInvokeInterceptor(ScriptInvokeInterceptor scriptInvokeInterceptor) {
        scriptInvokeInterceptors.add(scriptInvokeInterceptor);
    }

    @Override
    public void registerScript(String scriptName, String scriptText) {
        // Registering an existing name replaces its script; if compilation throws, the map is left
        // unchanged.
        scripts.put(scriptName, generateScriptInstance(scriptName, scriptText));
    }

    @Override
    public void deRegisterScript(String scriptName) {
        scripts.remove(scriptName);
    }

    @Override
    public void removeAllScript() {
        scripts.clear();
    }

    @Override
    public String getScriptState() {
        // For example, a single script "b" gives "[b]"; with several names the order follows
        // HashMap iteration.
        return scripts.keySet().toString();
    }

    @Override
    public boolean isEmpty() {
        return scripts.isEmpty();
    }

}
