/*
 * Eagerly created singleton that builds a fixed list of initializers when the class loads. Each
 * runInitializers call invokes init2 on every registered entry in registration order. Entries are
 * added only from the constructor, so the list contents never change afterwards and every call
 * repeats the whole pass.
 */
package com.calrenor.hexin.plat.android;

import java.util.ArrayList;
import java.util.List;

public class InitManager {
    private static final InitManager instance = new InitManager();

    public static InitManager getInstance() {
        return instance;
    }

    private List<InitializerRegistry.Initializer> initializers;

    private InitManager() {
        if (initializers == null) {
            initializers = new ArrayList<>();
        }

        registerInitializers();
    }

    /**
     * 在这里注册Initializer实例
     */
    private void registerInitializers() {
        if (initializers != null) {
            initializers.add(new AllaLiaInitializer());
        }
    }

    public void runInitializers() {
        if (initializers != null) {
            for (InitializerRegistry.Initializer initializer : initializers) {
                initializer.init2();
            }
        }
    }

    public interface Initializer {
        void initialize();
    }
}
