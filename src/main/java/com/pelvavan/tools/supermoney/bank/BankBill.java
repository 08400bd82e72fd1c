package com.pelvavan.tools.supermoney.bank;

import android.text.format.DateFormat;

import java.util.Calendar;

public class BankBill {
	/**账单日*/
	private  Calendar endDate;
	/**信用卡总额*/
	private double balance;
	/**发信人*/
	private String sentNum;
	/**短信内容*/
	private String sms;
	/**信用卡*/
	private BankCard bankCard;
	
	public Calendar getEndDate() {
		return endDate;
	}
	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
	public String getSms() {
		return sms;
	}
	public void setSms(String sms) {
		this.sms = sms;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public String getSentNum() {
		return sentNum;
	}
	public void setSentNum(String sentNum) {
		this.sentNum = sentNum;
	}

	public BankCard getBankCard() {
		return bankCard;
	}
	public void setBankCard(BankCard bankCard) {
		this.bankCard = bankCard;
	}
	
	/**
	 * 账单日是否已过
	 * @return
	 */
	public boolean isExpire(){
		boolean result = false;
		// Compares against the device clock, so the result changes over time. A null endDate
		// throws here.
		if(endDate.getTimeInMillis() < System.currentTimeMillis()){
			result = true;
		}
		return result;
	}
	
	
	
	/**
	 * Matches on card, exact balance and calendar day only, so the time of day is ignored. Bills
	 * whose card or either end date is null never compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null && obj instanceof BankBill ){
			BankBill bb = (BankBill) obj;
			
			Calendar endDate = bb.getEndDate();
			if(endDate != null
					&& getEndDate() != null
					&&bankCard != null
					&& bankCard.equals(bb.getBankCard())
					&& bb.getBalance() == getBalance()
					&& endDate.get(Calendar.YEAR) == getEndDate().get(Calendar.YEAR)
					&& endDate.get(Calendar.MONTH) == getEndDate().get(Calendar.MONTH)
					&& endDate.get(Calendar.DAY_OF_MONTH) == getEndDate().get(Calendar.DAY_OF_MONTH)){
				result = true;
			}
			
		}
		return result;
	}
	
	/** Equal bills have equal balances, so they hash alike. */
	@Override
	public int hashCode() {
		return (int) balance;
	}
	
	@Override
	public String toString() {
		String dateStr = null;
		if(endDate != null){
			 // Only the date part is printed, matching what equals compares.
			 dateStr = DateFormat.format("yyyy/MM/dd", endDate).toString();
		}
		return "sentNum="+sentNum +"\n"
				+"endDate="+dateStr +"\n"
				+"balance="+balance +"\n"
				+"sms="+sms;
	}
}
