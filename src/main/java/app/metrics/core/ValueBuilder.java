/*
 * Builds ValueMessage instances. Each setter first checks the built flag; if a message was already
 * built, copyOnWrite runs and the flag is cleared before the field is written. Each setter returns
 * this, so calls can be chained. The registry constructor starts from the same fresh builder as
 * the default one.
 */
package app.metrics.core;

public final class ValueBuilder extends MessageBuilder<ValueMessage, ValueBuilder> implements MessageOrBuilder {
    public ValueBuilder() {
        super(ValueMessage.newBuilder());
    }

    public ValueBuilder(final ValueRegistry registry) {
        super(ValueMessage.newBuilder());
    }

    public final ValueBuilder setDoubleValue(double d) {
        // Copying before the write keeps a message that was already built from seeing later
        // changes.
        if (built) {
            copyOnWrite();
            built = false;
        }
        ValueMessage.putDouble(message, d);

        return this;
    }

    public final ValueBuilder setLongValue(long l) {
        if (built) {
            copyOnWrite();
            built = false;
        }
        ValueMessage.putLong(message, l);

        return this;
    }

    public final ValueBuilder setStringKey(final String stringKey) {
        if (built) {
            copyOnWrite();
            built = false;
        }

        ValueMessage.putStringKey(message, stringKey);

        return this;
    }

    public final ValueBuilder setStringValue(final String stringValue) {
        if (built) {
            copyOnWrite();
            built = false;
        }

        ValueMessage.putStringValue(message, stringValue);

        return this;
    }
}
