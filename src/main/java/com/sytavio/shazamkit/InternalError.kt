package com.sytavio.shazamkit

/**
 * Why a ShazamKitException was raised.
 */
enum class InternalError {
    DEVICE_IO_ERROR,
    ERROR_LOADING_SHAZAM_CORE,
    OUT_OF_MEMORY
}
