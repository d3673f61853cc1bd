package com.sytavio.shazamkit.internal.extensions;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class FlowExtensionsKt {
    /**
     * Combine two flows of items into a single [Flow].
     */
    public static final <T> Flow<T> flattenMergeWith(Flow<T> flow, Flow<T> other) {
        Flow[] flows = {flow, other};
        // Wraps both flows as a flow of flows so flattenMerge can flatten them into one.
        Flow source = FlowKt.flowOf(flows);
        int concurrency = FlowKt.getDEFAULT_CONCURRENCY();
        return FlowKt.flattenMerge(source, concurrency);
    }
}
