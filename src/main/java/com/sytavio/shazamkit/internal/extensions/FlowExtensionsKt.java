package com.sytavio.shazamkit.internal.extensions;

import flows.Flow;
import flows.FlowArray;
import flows.FlowConstants;

import merge.MergeFlow;

public final class FlowExtensionsKt {
    /**
     * Combine two flows of items into a single [Flow].
     */
    public static final <T> Flow flattenMergeWith(Flow flow, Flow other) {
        Flow[] flows = {flow, other};
        // Wraps both flows as a flow of flows so MergeFlow can flatten them into one.
        FlowArray source = new FlowArray(0, flows);
        int concurrency = FlowConstants.DEFAULT_CONCURRENCY;
        return new MergeFlow(source);
    }
}
