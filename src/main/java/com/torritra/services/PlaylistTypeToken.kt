/*
 * Gson type token used to decode the service's JSON playlist extra.
 */
package com.torritra.services

import com.torritra.commons.controllers.PlayerContentController
import com.google.gson.reflect.TypeToken

class PlaylistTypeToken : TypeToken<List<PlayerContentController.PlayerContentItem>>()
