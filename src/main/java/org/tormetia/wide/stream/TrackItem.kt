/*
 * Mutable audio track record; every field, duration included, is stored as a String.
 */
package org.tormetia.wide.stream

data class TrackItem (
    var id : String,
    var audioUrl : String,
    var title : String,
    var duration : String,
)
