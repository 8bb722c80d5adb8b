/*
 * Callback a repository caller registers to hear of Play purchase updates.
 */
package org.tormetia.wide.billing.data

interface RepositoryPurchasesUpdatedListener {
  fun onPurchasesUpdated()
}
