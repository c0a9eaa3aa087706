/*
 * Declares the batch list presenter contract, adding nothing to MvpPresenter.
 */
package app.ui.batch.list

import app.base.MvpPresenter

interface BatchListMvpPresenter<V> : MvpPresenter<V>
