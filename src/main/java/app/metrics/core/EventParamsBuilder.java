/*
 * Builds EventParams messages, and both constructors start from a fresh EventParams.newBuilder().
 */
package app.metrics.core;

public final class EventParamsBuilder extends MessageBuilder<EventParams, EventParamsBuilder> implements MessageOrBuilder {
    public EventParamsBuilder() {
        super(EventParams.newBuilder());
    }

    public EventParamsBuilder(final ExtensionRegistry registry) {
        super(EventParams.newBuilder());
    }
}
