package com.bralatro.base.utils.network

/**
 * Marker interface with no members; NetworkStateCallback.addListener takes it as nullable.
 */
interface NetworkEventListener
