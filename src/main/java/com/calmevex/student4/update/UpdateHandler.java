/*
 * Declares no methods; UpdatePresenter implements it as a marker type.
 */
package com.calmevex.student4.update;

public interface UpdateHandler  {
}
