/*
 * Static lookup tables keyed by integer bank ids: BANKS gives a name string resource, ICONS a
 * drawable, NET_BANKS a package name and wap address, all filled once in the static block.
 * getBanks walks BANKS in insertion order and builds each entry with getBankById, which merges the
 * three tables into a Bank. getBankLogoById reads ICONS alone. An id missing from ICONS falls back
 * to R.drawable.icon.
 */
package com.pelvavan.tools.supermoney.bank;

import com.pelvavan.tools.framework.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行工具类
 */
public class BankUtils {
	/**
	 * These values are all distinct, so each constant keys its own entry in the maps; they are not
	 * in numeric order.
	 */
	public static final int BK_ZHONGHANG = 1007;
	public static final int BK_JIANHANG = 1002;
	public static final int BK_JIAOTONG = 1009;
	public static final int BK_GONGHANG = 1000;
	public static final int BK_NONGHANG = 1001;
	public static final int BK_ZHAOSHANG = 1008;
	public static final int BK_GUANGFA = 1003;
	public static final int BK_PUFA = 1004;
	public static final int BK_XINGYE = 1012;
	public static final int BK_EBA = 1006;
	public static final int BK_HUIFENG = 1010;
	public static final int BK_HUAXIA = 1013;//华夏银行
	public static final int BK_GUANGDA = 1014;//光大银行
	public static final int BK_ZHONGXIN = 1016;//中信银行
	public static final int BK_MINSHENG = 1015;//民生银行
	public static final int BK_ZHIFUBAO = 1017;
	public static final int BK_YIDONG = 1018;//移动钱包
	public static final int BK_HUARUN = 1019;
	public static final int BK_YOUZHENG = 1020;//邮政储蓄
	public static final int BK_BEIJING = 1021;//北京银行
	public static final int BK_ZHADA = 1022;//渣打银行
	public static final int BK_XINHE = 1023;
	public static final int BK_SHENFA = 1005;//深圳发展银行
	public static final int BK_SHANGHAI = 1024;//上海银行
	public static final int BK_NANJING = 1025;
	public static final int BK_HENGSHENG = 1026;//恒生银行
	public static final int BK_HAERBIN = 1027;
	public static final int BK_YONGHENG = 1029;
	public static final int BK_LONGJIANG = 1028;
	public static final int BK_ZIJINNONGSHANG = 1031;
	public static final int BK_TAIWAN = 2000;
	
	public static final int BK_ZHONGGUOGUOJI = 2001; 
	public static final int BK_HUAQI = 1030; 
	public static final int BK_MALAIYA = 3000; 
	public static final int BK_TUZHUSHANGYE = 3001; 
	public static final int BK_DAZHONG = 3002; 
	public static final int BK_LIANCHANG = 3003; 
	public static final int BK_LAKALA = 1011;//拉卡拉 
	
	/**
	 * LinkedHashMap keeps insertion order, which is what makes getBanks follow the order of the
	 * puts below rather than numeric id order.
	 */
	private static final Map<Integer, Integer> ICONS = new  LinkedHashMap<Integer, Integer>();
	/**
	 * Only ids present here get a name and id in getBankById and appear in getBanks.
	 */
	private static final Map<Integer, Integer> BANKS = new  LinkedHashMap<Integer, Integer>();
	/**
	 * 网银，划分两部分，(用来跳转的)包名与wap地址
	 */
	private static final Map<Integer, String[]> NET_BANKS = new  LinkedHashMap<Integer, String[]>();
	static{
		// Runs once when the class is initialised, before any static method can read the maps.
		BANKS.put(BK_ZHONGHANG, R.string.bk_zhonghang);
		BANKS.put(BK_GONGHANG, R.string.bk_gonghang);
		BANKS.put(BK_NONGHANG, R.string.bk_nonghang);
		BANKS.put(BK_JIANHANG, R.string.bk_jianhang);
		BANKS.put(BK_JIAOTONG, R.string.bk_jiaohang);
		BANKS.put(BK_ZHAOSHANG, R.string.bk_zhaoshang);
		BANKS.put(BK_GUANGFA, R.string.bk_guangfa);
		BANKS.put(BK_PUFA, R.string.bk_pufa);
		BANKS.put(BK_XINGYE, R.string.bk_xingye);
		BANKS.put(BK_EBA, R.string.bk_eba);
		BANKS.put(BK_HUIFENG, R.string.bk_huifeng);
		BANKS.put(BK_HUAXIA, R.string.bk_huaxia);
		BANKS.put(BK_GUANGDA, R.string.bk_guangda);
		BANKS.put(BK_ZHONGXIN, R.string.bk_zhongxin);
		BANKS.put(BK_MINSHENG, R.string.bk_minsheng);
		
		BANKS.put(BK_HUARUN, R.string.bk_huarun);
		
		BANKS.put(BK_YOUZHENG, R.string.bk_youzheng);
		BANKS.put(BK_BEIJING, R.string.bk_beijing);
		BANKS.put(BK_ZHADA, R.string.bk_zhada);
		BANKS.put(BK_XINHE, R.string.bk_xinhe);
		BANKS.put(BK_SHENFA, R.string.bk_shenfa);
		BANKS.put(BK_SHANGHAI, R.string.bk_shanghai);
		BANKS.put(BK_NANJING, R.string.bk_nanjing);
		BANKS.put(BK_HENGSHENG, R.string.bk_hengsheng);
		BANKS.put(BK_HAERBIN, R.string.bk_haerbin);
		BANKS.put(BK_YONGHENG, R.string.bk_yongheng);
		BANKS.put(BK_LONGJIANG, R.string.bk_longjiang);
		BANKS.put(BK_ZIJINNONGSHANG, R.string.bk_zijinnongshang);
		
		BANKS.put(BK_TAIWAN, R.string.bk_taiwan);
		BANKS.put(BK_MALAIYA, R.string.bk_malaiya);
		BANKS.put(BK_TUZHUSHANGYE, R.string.bk_tuzhushangye);
		BANKS.put(BK_DAZHONG, R.string.bk_dazhong);
		BANKS.put(BK_LIANCHANG, R.string.bk_lianchang);
		BANKS.put(BK_ZHONGGUOGUOJI, R.string.bk_zhongguoguoji);
		BANKS.put(BK_HUAQI, R.string.bk_huaqi);
		
		// ICONS also holds ids absent from BANKS, such as BK_ZHIFUBAO, BK_YIDONG and BK_LAKALA, so
		// they have a logo through getBankLogoById but are left out of getBanks.
		ICONS.put(BK_ZHAOSHANG, R.drawable.bk_zhaohang);
		ICONS.put(BK_JIANHANG, R.drawable.bk_jianhang);
		ICONS.put(BK_JIAOTONG, R.drawable.bk_jiaohang);
		ICONS.put(BK_GONGHANG, R.drawable.bk_gonghang);
		ICONS.put(BK_NONGHANG, R.drawable.bk_nonghang);
		
		ICONS.put(BK_GUANGFA, R.drawable.bk_guangfa);
		ICONS.put(BK_SHENFA, R.drawable.bk_shenfa);
		ICONS.put(BK_PUFA, R.drawable.bk_pufa);
		ICONS.put(BK_EBA, R.drawable.bk_eba);
		ICONS.put(BK_ZHONGHANG, R.drawable.bk_zhonghang);
		ICONS.put(BK_HUIFENG, R.drawable.bk_huifeng);
		ICONS.put(BK_HUAXIA, R.drawable.bk_huaxia);
		ICONS.put(BK_XINGYE, R.drawable.bk_xingye);
		ICONS.put(BK_GUANGDA, R.drawable.bk_guangda);
		ICONS.put(BK_ZHONGXIN, R.drawable.bk_zhongxin);
		ICONS.put(BK_MINSHENG, R.drawable.bk_minsheng);
		ICONS.put(BK_ZHIFUBAO, R.drawable.account_type_zhifubao);
		ICONS.put(BK_YIDONG, R.drawable.bk_yidong);
		ICONS.put(BK_ZHONGXIN, R.drawable.bk_zhongxin);
		ICONS.put(BK_HUARUN, R.drawable.bk_huarun);
		ICONS.put(BK_YOUZHENG, R.drawable.bk_youzheng);
		ICONS.put(BK_BEIJING, R.drawable.bk_beijing);
		ICONS.put(BK_ZHADA, R.drawable.bk_zhada);
		ICONS.put(BK_XINHE, R.drawable.bk_xinhe);
		ICONS.put(BK_SHANGHAI, R.drawable.bk_shanghai);
		ICONS.put(BK_NANJING, R.drawable.bk_nanjing);
		ICONS.put(BK_HENGSHENG, R.drawable.bk_hengsheng);
		ICONS.put(BK_HAERBIN, R.drawable.bk_haerbin);
		ICONS.put(BK_LONGJIANG, R.drawable.bk_longjiang);
		ICONS.put(BK_YONGHENG, R.drawable.bk_yongheng);
		ICONS.put(BK_ZIJINNONGSHANG, R.drawable.bk_zijinnongshang);
		ICONS.put(BK_LAKALA, R.drawable.bk_lakala);
		
		ICONS.put(BK_TAIWAN, R.drawable.bk_taiwan);
		ICONS.put(BK_MALAIYA, R.drawable.bk_malaiya);
		ICONS.put(BK_TUZHUSHANGYE, R.drawable.bk_tuzhushangye);
		ICONS.put(BK_DAZHONG, R.drawable.bk_dazhong);
		ICONS.put(BK_LIANCHANG, R.drawable.bk_lianchang);
		ICONS.put(BK_ZHONGGUOGUOJI, R.drawable.bk_zhongguoguoji);
		ICONS.put(BK_HUAQI, R.drawable.bk_huaqi);
		
		// Index 0 is the package name and index 1 the wap address; only BK_ZHONGHANG has an entry,
		// so every other Bank gets neither.
		NET_BANKS.put(BK_ZHONGHANG, new String[]{"com.icbc", "http://wap.icbc.com.cn"});
	}
	
	
	/**
	 * 获得银行列表
	 * @return
	 */
	public static List<Bank> getBanks(){
		// Each call builds a new list with a new Bank per id.
		List<Bank> list = new ArrayList<Bank>();
		Integer[] ids = BANKS.keySet().toArray(new Integer[]{});
		// Each id is unboxed here and boxed again for getBankById.
		for(int id : ids){
			list.add(getBankById(id));
		}
		return list;
	}
	
	
	/**
	 * 根据ID获得Bank
	 * @param bankId
	 * @return
	 */
	public static Bank getBankById(Integer bankId){
		// The icon is always set; name and id only when BANKS knows the id, e.g. BK_LAKALA gets
		// icon bk_lakala but no name or id, and a null id yields a Bank holding only the fallback
		// icon.
		Bank b = new Bank();
		Integer icon = ICONS.get(bankId);
		b.setIcon(icon != null ? icon : R.drawable.icon);
		Integer nameId = BANKS.get(bankId);
		if(nameId != null){
			b.setName(nameId);
			b.setId(bankId);
		}
		
		String[] apps = NET_BANKS.get(bankId);
		if(apps != null){
			// Relies on every NET_BANKS value having two elements.
			b.setClientPakcageName(apps[0]);
			b.setWapUrl(apps[1]);
		}
		return b;
	}

	/**
	 * 通过ID获取对应银行logo
	 * @param bankId 银行ID
	 * @return logo
	 */
	public static int getBankLogoById(int bankId){
		// The int is boxed for the lookup; an unknown id such as 9999 returns R.drawable.icon.
		Integer id = ICONS.get(bankId);
		return id == null ?  R.drawable.icon : id;
	}
	
	
	
}
