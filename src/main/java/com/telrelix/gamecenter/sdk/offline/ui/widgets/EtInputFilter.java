package com.telrelix.gamecenter.sdk.offline.ui.widgets;

import android.text.InputFilter;
import android.text.Spanned;

import java.lang.Character.UnicodeBlock;

/**
 * Limits EditText input to 6 characters if the existing text or the inserted text contains CJK
 * ideographs or certain punctuation and full-width forms, and to 12 otherwise. Text that would
 * exceed the limit is truncated.
 */
public class EtInputFilter implements InputFilter
{
	private int nMax;
	private int LENGTH_ZNAME = 6;
	private int LENGTH_ENAME = 12;
	

	/**
	 * 判断一段字符串中是否包含中文，若包含返回true，英文返回false
	 * @param input 判断的字符串
	 */
	private boolean isChinese(String input) 
	{
		//判断传进来的字符串是存在，且不等于null
		boolean ret = false;
		// Stops at the first character in any of the listed Unicode blocks. Null or empty input
		// returns false.
		for (int i = 0; input != null && !"".equals(input) && i < input.length(); i++) 
		{
			char c = input.charAt(i);
			UnicodeBlock unib = UnicodeBlock.of(c);
			if (unib == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| unib == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| unib == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| unib == UnicodeBlock.GENERAL_PUNCTUATION
					|| unib == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| unib == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) 
			{
				
				ret = true;
				//到这，说明有中文就返回true，否则返回false
				break;
			}
		}
		return ret;
	}
	
	/**  
	 * @category EditText 的输入过滤事件  
	 * 限制长度 中文6字   英文12字
	 */  
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	{

		// 判断   若之前输入有中文  则仅可以输入6个中文字  若之前全是英文  则可以输入12个英文字
		if(isChinese(dest.toString()) || isChinese(source.toString()) ) 
		{
			
			
			nMax = LENGTH_ZNAME;
		} else 
		{
			nMax = LENGTH_ENAME;
		}

		// Free room equals the limit minus the text that remains after removing the replaced
		// range. For example, 10 Latin characters with nothing selected leave 2, so typing "xyz"
		// keeps "xy".
		int available = nMax - (dest.length() - (dend - dstart));

		if (available <= 0) 
		{
			return "";
		} else if (available < end - start) 
		{
			return source.subSequence(start, start + available);
		}
		// Returning null tells the InputFilter contract to accept the source unchanged; returning
		// "" above rejects the whole insertion.
		return null;
	}
}
