package io.pririto.dsp.unity

import java.util.concurrent.ConcurrentHashMap

/** Loads in progress and the placements of shows requested while loading, per instance id. */
internal class PendingShows {
    val loading: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val pendingPlacements = ConcurrentHashMap<String, String>()
}
