/*
 * Provides IaValue instances through a shared INSTANCE. Its supplier wraps an IaFactory in a
 * ProviderWrapper, passes it through R$string.G1, and get delegates to the result.
 */
package app.metrics.core;

import androidx.preference.R$string;

/** Provider of {@link IaValue}. */
public final class LazyIaSupplier implements Provider {

    public static final LazyIaSupplier INSTANCE = new LazyIaSupplier();

    public final Provider<IaValue> supplier;

    public LazyIaSupplier() {
        this.supplier =
                R$string.G1(
                        new ProviderWrapper<>(new IaFactory()));
    }

    @Override
    public Object get() {
        return supplier.get();
    }
}
