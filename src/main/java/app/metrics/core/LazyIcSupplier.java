/*
 * Provides IcValue instances through a shared INSTANCE. Its supplier wraps an IcFactory in a
 * ProviderWrapper, passes it through R$string.G1, and each get delegates to it.
 */
package app.metrics.core;

import androidx.preference.R$string;

/** Provider of {@link IcValue}. */
public final class LazyIcSupplier implements Provider<IcValue> {

    public static final LazyIcSupplier INSTANCE = new LazyIcSupplier();

    public final Provider<IcValue> supplier;

    public LazyIcSupplier() {

        this.supplier =
                R$string.G1(
                        new ProviderWrapper<>(new IcFactory()));
    }

    @Override
    public IcValue get() {
        return supplier.get();
    }
}
