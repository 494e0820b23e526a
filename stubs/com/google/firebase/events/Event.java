// Stand-in for Firebase's Event: a payload and the type it is published under.
package com.google.firebase.events;

public class Event<T> {
    public final Class<T> type;
    public final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }
}
