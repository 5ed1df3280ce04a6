package app.aldavex.mobile

/**
 * `out T` lets Loading and Error, typed with Nothing, be used as a LoadState of any T.
 */
private sealed class LoadState<out T> {
    data object Loading : LoadState<Nothing>()
    data class Error(val message: String) : LoadState<Nothing>()
    data class Ready<T>(val value: T) : LoadState<T>()
}
