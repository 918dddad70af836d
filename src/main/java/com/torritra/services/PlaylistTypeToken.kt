package com.torritra.services

import com.torritra.commons.controllers.PlayerContentController
import e.g.c.b0.a

/**
 * Keeps the generic list type at runtime so the audio sources JSON parses into typed items.
 */
class PlaylistTypeToken : a<List<PlayerContentController.PlayerContentItem>>()
