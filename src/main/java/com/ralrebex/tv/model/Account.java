/*
 * Holds the signed-in user's id, nickname and three bind flags; the id and nickname start as empty
 * strings rather than null.
 */
package com.ralrebex.tv.model;

/**
 * 当前登录用户及其微博绑定状态。
 */
public class Account {
	public String userId = "";
	public String nickName = "";
	public boolean isSweiboCheck;
	public boolean isQweibocheck;
	public boolean isQZonecheck;

	/**
	 * 是否绑定了任一微博（新浪、腾讯、QQ空间）。
	 */
	public boolean isWeiboBind() {
		return isSweiboCheck || isQweibocheck || isQZonecheck;
	}
}
