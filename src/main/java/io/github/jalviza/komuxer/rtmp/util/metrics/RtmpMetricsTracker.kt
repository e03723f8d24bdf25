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
            // The previous reference is read before the provider is called, so the delta spans
            // from the last read up to now.
            val lastSnapshotMetric = lastSnapshot.get()
            val metrics = metricsProvider()

            // Stored before subtracting, so the next delta starts from this snapshot.
            lastSnapshot.set(metrics)

            return metrics - lastSnapshotMetric
        }
}
