/*
 * Recognises bill SMS: parser pulls an amount, tail number, due date and bracketed bank name from
 * one message into a new BankCard with at most one BankBill. analyze and analyzeBills pass each
 * message SMSUtils.scan reports to parser, then group the results into cards or into a flat list
 * of distinct bills; both return whatever their listener collected once scan returns.
 * nextMonthBankBill projects a known bill forward to the first due date after now.
 */
package com.pelvavan.tools.supermoney.bank;

import android.content.Context;

import com.pelvavan.tools.supermoney.utils.SMSUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 智能识别账单短信工具类
 */
public class BankCardUtils {
	/**数字正则表达式*/
	private static final Pattern NUMBER_PATTERN = Pattern.compile("([0-9]+)(\\.[0-9]+)?");
	/**账单金额正则表达式*/
	private static final Pattern AMOUNT_PATTERN = Pattern.compile("(账单金额)(人民币|美元|rmb|$|￥|)?[\\+-]?(\\d+)(,[0-9]{3})*(.?)(\\d*)");
	/**尾号正则表达式*/
	private static final Pattern TAIL_PATTERN = Pattern.compile("(您|你)?(尾号)(\\S)*([0-9]+)");
	/**到期还款期限日期正则表达式*/
	private static final Pattern EXPIRE_PATTERN = Pattern.compile("(到期)(\\S)*[0-1]?([0-9]){1,2}(月|-|\\\\|/)[0-3]?[0-9]{1}(日)?");
	/**银行名称正则表达式*/
	private static final Pattern BANK_NAME_PATTERN = Pattern.compile("(【|\\[){1}(\\S)*(】|\\]){1}");
	
	/**
	 * 获得下一个信用卡账单
	 * @param thisMonth
	 * @return
	 */
	public static BankBill nextMonthBankBill(BankBill thisMonth){
		// Stays null when thisMonth is null, so the caller gets null back.
		BankBill bb = null;
		if(thisMonth != null){
			bb = new BankBill();
			bb.setBalance(0);
			bb.setBankCard(thisMonth.getBankCard());
			// Cloned so advancing does not move thisMonth's own date; a bill with a null end date
			// throws NullPointerException here.
			Calendar endDate = (Calendar) thisMonth.getEndDate().clone();
			// The original bill day, kept outside the loop so a short month does not lower it for
			// later months.
			int day = endDate.get(Calendar.DAY_OF_MONTH);
			//逐月推进，直到账单日晚于当前时间
			do{
				// Dropping to day 1 before changing the month stops the lenient Calendar from
				// rolling over, e.g. Jan 31 moved to February would otherwise land in early March.
				endDate.set(Calendar.DAY_OF_MONTH, 1);
				if(endDate.get(Calendar.MONTH) == Calendar.DECEMBER){
					endDate.set(Calendar.YEAR,  endDate.get(Calendar.YEAR)+1);
					endDate.set(Calendar.MONTH, Calendar.JANUARY);
				} else {
					endDate.set(Calendar.MONTH,  endDate.get(Calendar.MONTH)+1);
				}
				// The bill day is kept, or the month's last day when the month is shorter: Jan 31
				// gives Feb 28 (or 29), then Mar 31.
				endDate.set(Calendar.DAY_OF_MONTH, Math.min(day, endDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} while (endDate.getTimeInMillis() <= System.currentTimeMillis());
			// The loop runs at least once, so the date is always after now; e.g. a Jan 15 bill
			// checked on Mar 10 steps to Feb 15, still past, then Mar 15, which is returned.
			bb.setEndDate(endDate);
			bb.setSentNum(thisMonth.getSentNum());
		}
		return bb;
	}
	
	/**
	 * 分析信用卡账单信息表
	 * @param context
	 * @return
	 */
	public static List<BankBill> analyzeBills(Context context){
		final List<BankBill> bills = new ArrayList<BankBill>();
		SMSUtils.scan(context, new SMSUtils.OnScanSmsListener() {
			@Override
			public void onStart(int count) {
			}
			@Override
			public void onScan(String content, String sendNum, Date date) {
				// Cards parsed without a due date carry an empty bill list and add nothing.
				BankCard bc = parser(content, sendNum, date);
				if(bc != null){
					List<BankBill> tempBills = bc.getBankBillList();
					if(tempBills != null){
						for(BankBill bb : tempBills){
							// contains uses BankBill.equals, so the same bill repeated across
							// several SMS is kept once.
							if(!bills.contains(bb)){
								bills.add(bb);
							}	
						}
					}
				}
			}
			@Override
			public void onFinish(int count) {
			}
		});
		// Latest due date first: when t1 < t2 it returns 1, putting he2 ahead; every collected
		// bill has an end date because parser attaches a bill only after a due date matched.
		Collections.sort(bills, new Comparator<BankBill>() {
			@Override
			public int compare(BankBill he1, BankBill he2) {
				long t1 = he1.getEndDate().getTimeInMillis();
				long t2 = he2.getEndDate().getTimeInMillis();
				return t1 == t2 ? 0 : (t1 < t2 ? 1 : -1);
			}
		});
		return  bills;
	}
	
	/**
	 * 分析银行卡列表
	 * @param context
	 * @return
	 */
	public static BankCard[] analyze(Context context){
		// LinkedHashMap keeps cards in the order their first SMS was scanned, which is the order
		// of the returned array.
		final Map<String, BankCard> map = new LinkedHashMap<String, BankCard>();
		SMSUtils.scan(context, new SMSUtils.OnScanSmsListener() {
			@Override
			public void onStart(int count) {
			}
			@Override
			public void onScan(String content, String sendNum, Date date) {
				BankCard bc = parser(content, sendNum, date);
				if(bc != null){
					// Cards are grouped by parsed bank name and tail number, so two cards of one
					// bank stay apart; a null name or tail is part of the key as "null".
					String key = bc.getBankName() + "|" + bc.getEndNumber();
					BankCard tempBc = map.get(key);
					if(tempBc ==  null){
						map.put(key, bc);
					}else{
						// Later messages for the same key only add their bills to the first card;
						// unlike analyzeBills, repeated bills are not removed, and each keeps a
						// reference to the card parser created for it.
						tempBc.addBankBills(bc.getBankBillList());
					}
				}
			}
			@Override
			public void onFinish(int count) {
			}
		});
		return map.values().toArray(new BankCard[]{});
	}
	
	/**
	 * 从账单短信中解析银行卡及账单
	 * @param content
	 * @param sendNum
	 * @param receiveDate
	 * @return
	 */
	public static BankCard parser(String content, String sendNum, Date receiveDate){
		// Returns null unless both an amount marker and a number inside it are found.
		BankCard bc = null;
		Matcher matcher = AMOUNT_PATTERN.matcher(content);
		if(matcher.find()){
			String str = matcher.group();
			// Removes thousands separators so that 1,234.56 reads as 1234.56.
			str = str.replaceAll(",", "");

			// NUMBER_PATTERN reads one digit or more, with an optional decimal part.
			matcher = NUMBER_PATTERN.matcher(str);
			if(matcher.find()){
				 bc = new BankCard();
				 BankBill bb = new BankBill();
				 bc.setSmsNumber(sendNum);
				 bb.setBankCard(bc);
				 
				 // The sign is outside NUMBER_PATTERN, so the stored balance is never negative.
				 bb.setBalance(Double.valueOf(matcher.group()));
				 bb.setSentNum(sendNum);
				 bb.setSms(content);
				 
				matcher = TAIL_PATTERN.matcher(content);
				if(matcher.find()){
					 // The whole match is rescanned and its first number taken, so the full run of
					 // tail digits is read, not just the pattern's last captured group.
					 matcher = NUMBER_PATTERN.matcher(matcher.group());
					 if(matcher.find()){
						 bc.setEndNumber(matcher.group().toString());
					 }
				}
			
				matcher = EXPIRE_PATTERN.matcher(content);
				if(matcher.find()){
					matcher = NUMBER_PATTERN.matcher(matcher.group());
					// Defaults used when the date text yields fewer numbers: January and day 1.
					int month = 0;
					int day = 1;
					if(matcher.find()){
						 //到期还款日期中月份的取值范围为（0~11），因此指定时要在实际月份的基础上减1 
						month = Integer.valueOf(matcher.group().toString())-1;
					}
					if(matcher.find()){
						day = Integer.valueOf(matcher.group());
					}
					
					// Starts from the current time, so the time of day is now's; month, day and
					// then year are overwritten.
					Calendar billEndDate = Calendar.getInstance();
					billEndDate.set(Calendar.MONTH, month);
					billEndDate.set(Calendar.DAY_OF_MONTH, day);
					// Date.getYear counts from 1900.
					int receiveYear = receiveDate.getYear() + 1900;
					//若还款日期为1月而收信月份不是1月，则还款日期属于下一年
					if(month == 0){
						int receiveMonth = receiveDate.getMonth();
						if(receiveMonth != month){
							receiveYear++;
						}
					}
					
					billEndDate.set(Calendar.YEAR, receiveYear);
					
					bb.setEndDate(billEndDate);
					// The bill joins the card only when a due date was found.
					bc.addBankBill(bb);
				}
				System.out.println("BankCard:"+bc);
			 
				matcher = BANK_NAME_PATTERN.matcher(content);
				if(matcher.find()){
					// Brackets, either full-width or ASCII, are stripped from the first bracketed
					// tag.
					bc.setBankName(matcher.group().replaceAll("【|】|\\[|\\]", ""));
				}
			}
		}
		return bc;
	}
	
}
