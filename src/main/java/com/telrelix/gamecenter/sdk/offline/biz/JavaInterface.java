/*
 * Forwards SDK events to a game-side class through reflection, taking the class name and each
 * method name from ClassMethodUtil. The class is resolved once, when the singleton is built. Every
 * call then looks up the method by name, creates a fresh instance with the no-argument constructor
 * and invokes it with one String argument or none. If the class is not found, every call does
 * nothing, and any reflection failure is printed and swallowed.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import java.lang.reflect.Method;

import com.telrelix.gamecenter.sdk.offline.utils.ClassMethodUtil;

public class JavaInterface {

	private static JavaInterface instance = null;
	private Class<?> cls = null;

	private JavaInterface() {
		try {
			cls = Class.forName(ClassMethodUtil.getInstance().getClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			cls = null;
		}
	}
	
	public static JavaInterface getInstance(){
		if (instance == null) {
			instance = new JavaInterface();
		}
		return instance;
	}
	
	/**充值商品id*/
	public void discount(String goodsId){
		try {
			if (cls != null) {
				// getDeclaredMethod finds only methods declared on that class itself, not
				// inherited ones, and here only those with exactly one String parameter.
				Method discount = cls.getDeclaredMethod(ClassMethodUtil.getInstance().getDiscount(), String.class);
				discount.invoke(cls.newInstance(), goodsId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**游戏id*/
	public void gameFight(String gameId){
		try {
			if (cls != null) {
				Method gamefight = cls.getDeclaredMethod(ClassMethodUtil.getInstance().getGamefightMethod(), String.class);
				gamefight.invoke(cls.newInstance(), gameId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getNeverReadMailNum(){
		try {
			if (cls != null) {
				Method method = cls.getDeclaredMethod(ClassMethodUtil.getInstance().getGetNeverReadMailNum());
				method.invoke(cls.newInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addUserItem(String params1){
		try {
			if (cls != null) {
				Method method = cls.getDeclaredMethod(ClassMethodUtil.getInstance().getAddUserItem(), String.class);
				method.invoke(cls.newInstance(), params1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void jumpIntoGameType(String params1){
		try {
			if (cls != null) {
				Method method = cls.getDeclaredMethod(ClassMethodUtil.getInstance().getJumpIntoGameType(), String.class);
				method.invoke(cls.newInstance(), params1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
