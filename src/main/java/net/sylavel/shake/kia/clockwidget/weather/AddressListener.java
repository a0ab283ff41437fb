package net.sylavel.shake.kia.clockwidget.weather;

public abstract interface AddressListener {

  	/**
  	 * Receives a resolved address, or one of LocationFinder's marker strings ("0", "1" or "no
  	 * result").
  	 */
  	public abstract void onAddressFound(String address);

}
