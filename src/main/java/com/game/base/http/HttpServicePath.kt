/*
 * Holds one top-level constant, the base HTTP address.
 */
package com.game.base.http

/**
 * Has no trailing slash, so joined paths need a leading one.
 */
const val baseUrl = "http://www.game-portal.example"
