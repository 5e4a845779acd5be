/*
 * Holds one return's ids, name, status and date as strings; the constructor takes the date last.
 */
package com.lorvilia.mobikul_cs_cart;

class MyReturnInfo {
	String returnId;
	String orderId;
	String date;
	String name;
	String status;
	
MyReturnInfo(String return_id, String order_id, String name, String status,
			String date) {
		
		this.returnId = return_id;
		this.orderId = order_id;
		this.date=date;
		this.name = name;
		this.status = status;
	}	
	
	

}
