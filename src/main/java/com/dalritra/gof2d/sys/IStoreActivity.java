package com.dalritra.gof2d.sys;

/**
 * The store calls the engine makes on the activity.
 */
public interface IStoreActivity
{
	public void goDownloadStore(String in_id);
	public boolean IAP_ExistUnprocessedTransaction();
	public void IAP_RemoveUnprocessedTransaction(String in_tid);
	public void IAP_Purchase(String in_transaction_id, String in_charge_key);
	public void IAP_Purchase(boolean need_buy_agree, String in_transaction_id, String in_charge_key, String in_item_name, int in_price);
}
