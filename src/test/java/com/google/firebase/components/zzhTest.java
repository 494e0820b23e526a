/*
 * Tests zzh's delivery rules through an executor that only records tasks. Handlers run on the
 * executor they were subscribed with, or on the bus's own. Events published before zza() is called
 * are queued and go out in order. A second subscribe changes the executor, and the last
 * unsubscribe drops the type's entry.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Job 33: the event bus. */
public class zzhTest {

    /** Keeps what it is given to run, so a test decides when it runs. */
    static class RecordingExecutor implements Executor {
        /**
         * Tasks wait here until runAll, so a test can check what was scheduled before any handler
         * runs.
         */
        final List<Runnable> tasks = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            tasks.add(task);
        }

        void runAll() {
            for (Runnable task : tasks) {
                task.run();
            }
            // The list is cleared after running, so a second runAll does not deliver the same
            // events again.
            tasks.clear();
        }
    }

    /**
     * JUnit makes a new instance per test, so these fields start fresh in every test.
     */
    final List<Event<?>> received = new ArrayList<>();
    final EventHandler<String> handler = received::add;
    final RecordingExecutor executor = new RecordingExecutor();
    final zzh bus = new zzh(executor);

    @Test
    public void aPublishedEventReachesTheHandlersOfItsTypeOnTheirExecutor() {
        RecordingExecutor own = new RecordingExecutor();
        List<Event<?>> numbers = new ArrayList<>();
        bus.subscribe(String.class, handler);
        bus.subscribe(Integer.class, own, numbers::add);
        // zza() is called before publishing, so the event goes straight to the executors instead
        // of the queue.
        bus.zza();
        Event<String> event = new Event<>(String.class, "ride");
        bus.publish(event);

        // Publishing only schedules work. The handler sees nothing until the executor runs the
        // task, and the Integer handler's executor gets no task at all.
        assertTrue(received.isEmpty());
        assertEquals(1, executor.tasks.size());
        executor.runAll();
        assertEquals(List.of(event), received);
        assertTrue(own.tasks.isEmpty());
        assertTrue(numbers.isEmpty());
    }

    @Test
    public void eventsPublishedBeforeReleaseAreQueuedThenDeliveredInOrder() {
        bus.subscribe(String.class, handler);
        Event<String> first = new Event<>(String.class, "first"), second = new Event<>(String.class, "second");
        bus.publish(first);
        bus.publish(second);
        // Before zza() nothing reaches the executor; the events are held in publish order.
        assertTrue(executor.tasks.isEmpty());

        bus.zza();
        executor.runAll();
        assertEquals(List.of(first, second), received);
        bus.zza();
        assertTrue("a second release delivers nothing again", executor.tasks.isEmpty());
    }

    @Test
    public void aSecondSubscribeReplacesTheExecutor() {
        RecordingExecutor other = new RecordingExecutor();
        bus.subscribe(String.class, handler);
        bus.subscribe(String.class, other, handler);
        // Only the executor from the second subscribe gets a task, and only one, so the same
        // handler is not subscribed twice.
        bus.zza();
        bus.publish(new Event<>(String.class, "once"));
        assertTrue(executor.tasks.isEmpty());
        assertEquals(1, other.tasks.size());
    }

    @Test
    public void unsubscribingTheLastHandlerDropsTheTypeAndUnknownTypesReachNobody() {
        EventHandler<String> another = e -> { };
        bus.subscribe(String.class, handler);
        bus.subscribe(String.class, another);
        bus.zza();
        bus.unsubscribe(String.class, another);
        // The field zza maps event types to their handlers, and a type stays while any handler
        // remains.
        assertTrue(bus.zza.containsKey(String.class));
        bus.unsubscribe(String.class, handler);
        assertFalse(bus.zza.containsKey(String.class));
        // Unsubscribing from a type that was never subscribed must not throw.
        bus.unsubscribe(Integer.class, e -> { });

        bus.publish(new Event<>(String.class, "nobody"));
        bus.publish(new Event<>(Long.class, 1L));
        assertTrue(executor.tasks.isEmpty());
    }

    @Test(expected = NullPointerException.class)
    public void aNullEventIsRefused() {
        bus.publish(null);
    }
}
