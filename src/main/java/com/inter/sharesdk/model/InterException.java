/*
 * Checked exception that carries an integer status code alongside the usual message and cause; the
 * code stays -1 unless a constructor taking it or setStatusCode sets it.
 */
package com.inter.sharesdk.model;

/**
 * @Description 自定义异常类
 * @Class InterException
 */
public class InterException extends Exception {
	
	private static final long serialVersionUID = -8689266658212033997L;
	
	//状态码
	private int statusCode = -1;
	
	//构造方法
	public InterException() {
		super();
	}

	/**
	 * Sets only the status code, so getMessage and getCause return null.
	 */
	public InterException(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * For an Exception argument this overload wins over the Throwable one; both wrap the cause and
	 * keep the status code at -1.
	 */
	public InterException(Exception cause) {
		super(cause);
	}

	public InterException(String msg) {
		super(msg);
	}
	
	public InterException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public InterException(String msg, Exception cause) {
		super(msg, cause);
	}
	
	public InterException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}
	
	public InterException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InterException(Throwable throwable) {
		super(throwable);
	}
	
	//status code set/get method
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
