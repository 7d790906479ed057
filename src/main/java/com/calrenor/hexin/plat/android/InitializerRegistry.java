/*
 * Eagerly created singleton that fills a fixed list of initializers in its constructor, currently
 * only AllaLiaInitializer. runInitializers calls init2 on each in registration order. There is no
 * guard against repeats, so every call runs all of them again.
 */
package com.calrenor.hexin.plat.android;

import java.util.ArrayList;
import java.util.List;

public class InitializerRegistry {

    private static final InitializerRegistry INSTANCE = new InitializerRegistry();
    private List<Initializer> initializers;

    public static InitializerRegistry getInstance() {
        return INSTANCE;
    }

    private InitializerRegistry() {
        if (null == initializers) {
            initializers = new ArrayList<>();
        }
        registerInitializers();
    }

    private void registerInitializers() {
        if (initializers != null) {
            initializers.add(new AllaLiaInitializer());// SDK初始化
        }
    }

    public void runInitializers() {
        if (initializers != null) {
            for (Initializer initializer : initializers) {
                initializer.init2();
            }
        }
    }

    // 定义一个初始化接口
    public interface Initializer {
        void init2();
    }
}
