package com.solnotra.ceramah.model;

/**
 * The ustadz filter and sort order, posted together whenever either changes.
 */
public class OrderChangedEvent {
    private final int ustadzId;
    private final int order;

    public OrderChangedEvent(int ustadzId, int order) {
        this.ustadzId = ustadzId;
        this.order = order;
    }
}
