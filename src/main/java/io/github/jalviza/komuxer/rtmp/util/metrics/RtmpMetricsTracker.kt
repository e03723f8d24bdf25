package io.github.jalviza.komuxer.rtmp.util.metrics

import java.util.concurrent.atomic.AtomicReference

/**
 * Computes metric deltas between consecutive reads, making it easy to monitor
 * activity over a period without tracking previous snapshots manually.
 */
public class RtmpMetricsTracker internal constructor(
    private val metricsProvider: () -> RtmpMetrics,
) {
    private val lastSnapshot = AtomicReference(RtmpMetrics.ZERO)

    /**
     * Returns the cumulative metrics snapshot.
     *
     * This does **not** update the internal delta reference.
     */
    public val cumulative: RtmpMetrics
        get() = metricsProvider()

    /**
     * Returns metrics accumulated since the last read of [delta] and advances
     * the internal reference.
     *
     * The first read returns the full cumulative stats, because the
     * reference is initialised to [RtmpMetrics.ZERO] at construction time.
     */
    public val delta: RtmpMetrics
        get() {
            val metrics = metricsProvider()

            // Swapped in one step, so the next delta starts from this snapshot and two concurrent
            // reads never start from the same previous one.
            val lastSnapshotMetric = lastSnapshot.getAndSet(metrics)

            return metrics - lastSnapshotMetric
        }
}
