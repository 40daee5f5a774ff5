// Stand-in for the Cocos2d-x engine's JavaScript bridge (a host program, not rebuilt here):
// evalString hands each string to the JS side, which the run and the tests play through jsSide.
package org.cocos2dx.lib;

import java.util.function.Consumer;

public class Cocos2dxJavascriptJavaBridge {
    public static volatile Consumer<String> jsSide = js -> System.out.println("js: " + js);

    public static int evalString(String value) {
        jsSide.accept(value);
        return 1;
    }
}
