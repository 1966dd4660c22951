package com.galdevio.interceptor;

/**
 * Object used to fetch data from the server
 * and store for query to UI
 */
public class Product {
	private int product_type;
	private String code;
	
	public Product(int Product_type, String Code) {
		this.setProduct_type(Product_type);
		this.setCode(Code);
	}

	public void setProduct_type(int product_type) {
		this.product_type = product_type;
	}

	public int getProduct_type() {
		return product_type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
