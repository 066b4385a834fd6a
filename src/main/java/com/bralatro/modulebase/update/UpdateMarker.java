/*
 * Empty final class with no members and no behaviour of its own.
 */
package com.bralatro.modulebase.update;

public final class UpdateMarker {
}
