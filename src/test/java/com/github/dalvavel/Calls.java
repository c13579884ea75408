/*
 * Acts as a test double for any callback interface through a dynamic proxy. as(type) returns an
 * instance whose calls all reach invoke. invoke records each call in log and returns the answer
 * registered for that method name, or a default. Tests register answers before handing the proxy
 * over, then check log, or use called, afterwards.
 */
package com.github.dalvavel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A callback of any DalvaVelApi callback type: answers by method name (0 / null otherwise) and logs each call. */
final class Calls implements InvocationHandler {
    final List<String> log = new ArrayList<>();
    /**
     * Answers are keyed by method name alone, so overloads share one answer, and a second answer
     * for the same name replaces the first.
     */
    private final Map<String, Function<Object[], Object>> answers = new HashMap<>();

    Calls answer(String method, Object value) {
        return answer(method, args -> value);
    }

    Calls answer(String method, Function<Object[], Object> value) {
        answers.put(method, value);
        return this;
    }

    <T> T as(Class<T> type) {
        // The proxy is built with the interface's own class loader and implements only that one
        // interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Object methods such as toString, equals and hashCode go to this handler itself. They are
        // not logged, and they do not get a null answer that a primitive return would choke on.
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        // Each entry is the name followed by the arguments, for example
        // "askOverwrite[/tmp/x/a.txt, 4, a.txt, 6]"; a call with no arguments logs just its name.
        log.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
        Function<Object[], Object> answer = answers.get(method.getName());
        return answer != null ? answer.apply(args) : method.getReturnType() == long.class ? 0L : null;
    }

    /**
     * Because the match is on a prefix, a test can leave off trailing arguments by omitting the
     * closing bracket, as in "getStream[a.txt, false".
     */
    boolean called(String prefix) {
        return log.stream().anyMatch(s -> s.startsWith(prefix));
    }
}
