/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.torritra.commons.interfaces

interface Searchable
