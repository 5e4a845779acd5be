/*
 * A plain holder: the code that shows the row reads its package-private fields directly, and every
 * value is kept as the string given.
 */
package com.lorvilia.mobikul_cs_cart;

/**
 * One row of the orders list, as the store lists it.
 */
class MyOrderInfo {
	String order_id;
	String date;
	String customer;
	String email;
	String status;
	String order_total;

	MyOrderInfo(String order_id, String date, String customer, String email, String status,
			String order_total) {
		this.order_id = order_id;
		this.date = date;
		this.customer = customer;
		this.email = email;
		this.status = status;
		this.order_total = order_total;
	}
}
