/*
 * Tests the engine through a run helper that always registers the text under "a" and invokes it
 * with the shared parameters map, checking registry state, sandbox filtering and preHandle
 * behaviour.
 */
package io.github.calsavio.script;

import java.util.HashMap;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.junit.Test;
import org.kohsuke.groovy.sandbox.GroovyValueFilter;

import static org.junit.Assert.*;

public class GroovyScriptEngineTest {

    GroovyScriptEngine engine = new GroovyScriptEngine();

    HashMap<String, Object> parameters = new HashMap<>();

    Object run(String scriptText) {
        // Re-registering "a" replaces the script from any earlier call.
        engine.registerScript("a", scriptText);
        return engine.invoke("a", parameters);
    }

    @Test(expected = IllegalArgumentException.class)
    public void pool() {
        run("1");
        engine.registerScript("b", "2");
        engine.deRegisterScript("a");
        assertEquals("[b]", engine.getScriptState());
        engine.removeAllScript();
        assertTrue(engine.isEmpty());
        // "b" was cleared, so the name lookup throws the expected IllegalArgumentException before
        // the null map is used.
        engine.invoke("b", null);
    }

    @Test(expected = SecurityException.class)
    public void sandbox() {
        engine.addGroovyInterceptor(new GroovyValueFilter() {
            @Override
            public Object filter(Object o) {
                if (o == System.class) {
                    throw new SecurityException();
                }
                return o;
            }
        });
        // The static import of Math lets "max(1, 2)" resolve; it is set before run so the script
        // is compiled with it.
        engine.setCompilerConfiguration(new CompilerConfiguration().addCompilationCustomizers(new ImportCustomizer().addStaticStars("java.lang.Math")));
        assertEquals(2, run("max(1, 2)"));
        // Referencing System passes through the value filter, which throws the expected
        // SecurityException.
        run("System.getenv()");
    }

    @Test
    public void preHandle() {
        engine.addScriptInvokeInterceptor((scriptName, instance, parameters) -> parameters.put("y", scriptName + parameters.get("x")));
        parameters.put("x", 1);
        // The interceptor stores "a" + 1 = "a1" under y before the binding copy, so the variable
        // and the context both give "a1", while the absent z gives null.
        assertEquals("[a1, a1, null]", run("[y, context.get('y'), context.get('z')]").toString());
        engine.addScriptInvokeInterceptor((scriptName, instance, parameters) -> { throw new Exception(); });
        // The second interceptor throws, so the Error in the script is never reached and the
        // wrapped cause is that exception.
        assertNotNull(assertThrows(RuntimeException.class, () -> run("throw new Error()")).getCause());
    }

}
