/*
 * Callback interface through which LocationFinder hands a resolved address string to its
 * listeners.
 */
package net.sylavel.shake.kia.clockwidget.weather;

public interface AddressListener {

  	public void onAddressFound(String address);

}
