/*
 * Declares callbacks for adding and removing a playlist entry by integer id.
 */
package com.torritra.home.content.interfaces

interface PlaylistProtocol {
    fun onPlaylistAdd(id: Int)
    fun onPlaylistRemove(id: Int)
}
