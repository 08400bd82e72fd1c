/*
 * Encrypts and decrypts files with DES in a two-part layout: an encrypted header block followed by
 * the encrypted body. encrypt writes the header string under mHeadKey, then streams the body under
 * mBodyKey. decrypt reads exactly getEncryptKeyLen() bytes as the header, decrypts them with
 * mHeadKey, then decrypts the rest with mBodyKey. Both keys are derived from strings by mixKey and
 * requestKey. On a padding failure decrypt retries at most twice with different key settings,
 * counting retries in mUseOldKeyIndex. These fields change during retries, so each instance should
 * serve a single decrypt.
 */
package com.pelvavan.tools.supermoney.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密工具
 */
public class DESTools {
	/**
	 * Length of the header string in characters; it also sizes the encrypted header through
	 * getEncryptKeyLen.
	 */
	public int mKeyStrLen = 8;
	public static final String PUB_KEY = "abcdefgh";
	private Key mBodyKey = null;
	private Key mHeadKey = null;
	private String mFileHeader = null;
	
	public class TooLongKeyStringException extends Exception{
		private static final long serialVersionUID = -3219971844082243401L;
	}
	
	public class KeyErrorException extends Exception{
		private static final long serialVersionUID = -2283421600474680713L;
	}
	
	private int mUseOldKeyIndex = -1;//-1-no retry yet;0-retried by 21 old key;1-retried by 23 old key
	
	/**
	 * The header is mKeyStrLen "0" characters, "00000000" for the default 8, and both keys are
	 * built from it after it is set.
	 */
	private DESTools() {
		String defalueHeader = "";
		for(int i=0; i<mKeyStrLen; ++i) {
			defalueHeader += "0";
		}
		mFileHeader = defalueHeader;
		mBodyKey = this.createBodyKey();
		mHeadKey = this.createHeadKey();
	}
	
	/**
	 * Every call returns a new instance, so retry state and changed key lengths never carry over
	 * between uses.
	 */
	public static DESTools getInstance() {
		return new DESTools();
	}
	
	private Key createBodyKey() {
		return requestKey(mixKey(mFileHeader).getBytes());
	}
	
	private Key createHeadKey() {
		return requestKey(mixKey(PUB_KEY).getBytes());
	}
	
	/**
	 * Keeps only the first 8 bytes of a longer input and passes shorter input as it is; any
	 * failure building the DES key is printed and null is returned.
	 */
	private Key requestKey(byte[] tempKey) {
		byte[] key = new byte[8];
		if(tempKey.length > 8){
			for(int i=0; i<8; ++i){
				key[i] = tempKey[i];
			}
		} else {
			key = tempKey;
		}
		SecretKey results = null;
		try {
			KeySpec k = new SecretKeySpec(key, "DES");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			results = factory.generateSecret(k);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}
	/**
	 * key简单处理
	 */
	private static String mixKey(String str) {
		String results = null;
		try {
			byte[] tempKey = str.getBytes("UTF-8");
			byte[] key = new byte[tempKey.length];
			for(int i=0; i<tempKey.length; ++i) {
				key[i] = (byte)(tempKey[i]>>3);
			}
			results = new String(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return results;
	}
	
	public void decrypt(String filePath, String exportPath) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IOException, IllegalBlockSizeException, BadPaddingException, KeyErrorException {
		// 第一步，得到加密文档关键key数据
		final Cipher deCipher = Cipher.getInstance("DES");
		deCipher.init(Cipher.DECRYPT_MODE, mBodyKey);
		// The file stream is closed twice, once inside decryptByOutStream and again in the finally
		// below.
		InputStream is = new FileInputStream(filePath);
		try{
			// 第二步，跳过文件头部
			this.skipFileHeader(is);
			// 第三步，解密文件
			OutputStream out = null;
			try{
				out = new FileOutputStream(exportPath);
				this.decryptByOutStream(is, out, mBodyKey);
			}finally{
				if(out != null)
					out.close();
			}
		}catch(IOException e){
			// The retry path matches on the exception message text; any other IOException is
			// rethrown unchanged.
			if(e.getMessage().equals("pad block corrupted")){
				if(this.mUseOldKeyIndex > 0){
					throw e;
				}else{
					// Goes from -1 to 0 on the first padding failure, which selects the first
					// retry method, and from 0 to 1 on the second; a third failure rethrows.
					this.mUseOldKeyIndex ++;
					if(mUseOldKeyIndex == 0){
						tryDecryptBy21OldKey(filePath, exportPath);
					}else{
						tryDecryptBy23OldKey(filePath, exportPath);
					}
				}
			}else{
				throw e;
			}
		}finally{
			is.close();
		}
	}
	
	private void tryDecryptBy23OldKey(String filePath, String exportPath) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IOException, IllegalBlockSizeException, BadPaddingException, KeyErrorException {
		// Both retry methods set the header length to 32, which makes getEncryptKeyLen 40, and
		// replace both keys before calling decrypt again.
		this.mKeyStrLen = 32;
		this.mHeadKey = this.requestKey(new byte[]{});
		this.mBodyKey = this.requestKey(new byte[]{});
		decrypt(filePath, exportPath);
		Log.i("", "");
	}

	private void tryDecryptBy21OldKey(String filePath, String exportPath) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IOException, IllegalBlockSizeException, BadPaddingException, KeyErrorException {
		this.mKeyStrLen = 32;
		this.mHeadKey = this.requestKey(new byte[]{});
		this.mBodyKey = this.requestKey(new byte[]{});
		decrypt(filePath, exportPath);
		Log.i("", "");
	}
	
	
	private String skipFileHeader(InputStream is) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		//先得到头部的key字符串
		ByteArrayOutputStream keyOutputStream = null;
		String keyStr = null;
		String realKeyStr = null;
		try{
			keyOutputStream = new ByteArrayOutputStream();
			// The header is copied into its own buffer because decryptByOutStream closes its input
			// stream, and the file stream must stay open for the body.
			byte[] keyByte = new byte[getEncryptKeyLen()];
			is.read(keyByte);
			InputStream keyIs = new ByteArrayInputStream(keyByte);
			decryptByOutStream(keyIs, keyOutputStream, mHeadKey);
			keyStr = new String(keyOutputStream.toByteArray());
			realKeyStr = getUnSuppyKeyStr(keyStr);
		}finally{
			if(keyOutputStream != null)
				keyOutputStream.close();
		}
		
		return realKeyStr;
	}
	
	private int getEncryptKeyLen() {//block 8
		// Size of the encrypted header: 8 gives (8/8)*8+8 = 16, and 32 gives 40.
		return (mKeyStrLen/8)*8+8;
	}

	public void encrypt(String filePath, String exportPath) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		InputStream is = new FileInputStream(filePath);
		encrypt(is,exportPath);
	}
	
	public void encrypt(InputStream is,String exportPath) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		OutputStream out;
		try{
			out = new FileOutputStream(exportPath);
		}catch(IOException e){
			is.close();
			throw e;
		}
		try{
			// 加密文件头
			encryptKeyStr(this.mFileHeader,out);
			// 加密文档数据
			encryptByOutStream(is,out,mBodyKey);
		}finally{
			is.close();
			out.close();
		}
	}
	/**
	 * 加密keyStr
	 */
	public void encryptKeyStr(String keyStr,OutputStream out) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
		final Cipher enCipher = Cipher.getInstance("DES");
		enCipher.init(Cipher.ENCRYPT_MODE, mHeadKey);
		final byte[] testByte = enCipher.doFinal(keyStr.getBytes());
		Log.i("", testByte.length + "");
		// For the file header, getSupplyKeyStr returns the string unchanged, so the written header
		// is mFileHeader itself.
		String supplyKeyStr = this.getSupplyKeyStr(keyStr,mKeyStrLen);
		byte[] keyByte = supplyKeyStr.getBytes("UTF-8");
		InputStream keyIs = new ByteArrayInputStream(keyByte);
		// encryptByOutStream closes only keyIs, so out stays open for the body written next.
		encryptByOutStream(keyIs,out,mHeadKey);
	}
	/**
	 * 解密
	 */
	private static void decryptByOutStream(InputStream is,OutputStream out,Key key) 
		throws IOException, InvalidKeyException,
		NoSuchAlgorithmException, InvalidKeySpecException, 
		NoSuchPaddingException, IllegalBlockSizeException, 
		BadPaddingException {
		final Cipher deCipher = Cipher.getInstance("DES");
		deCipher.init(Cipher.DECRYPT_MODE, key);
		// Closing the CipherOutputStream finishes the cipher and checks the padding, so a wrong
		// key or corrupt data surfaces here as an IOException; the close also closes out.
		final CipherOutputStream cis = new CipherOutputStream(out, deCipher);
		final byte[] buffer = new byte[1024];
		try {
			int len;
			while((len = is.read(buffer)) > 0) {
				cis.write(buffer, 0, len);
			}
		} finally {
			cis.close();
			is.close();
		}
	}
	/**
	 * 加密
	 */
	private static void encryptByOutStream(InputStream is,OutputStream out,Key key) 
		throws IOException, InvalidKeyException,
		NoSuchAlgorithmException, InvalidKeySpecException, 
		NoSuchPaddingException, IllegalBlockSizeException, 
		BadPaddingException {
		final Cipher enCipher = Cipher.getInstance("DES");
		enCipher.init(Cipher.ENCRYPT_MODE, key);
		// Data is encrypted as it is read, and the padded final block arrives when the input ends;
		// out is left open for the caller to close.
		final CipherInputStream cis = new CipherInputStream(is, enCipher);
		final byte[] buffer = new byte[1024];
		int len;
		try{
			while((len = cis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			cis.close();
			is.close();
		}
	}
	
	/**
	 * 对加密文档的key进行修饰，使其达到最小加密长度
	 */
	public String getSupplyKeyStr(String keyStr,int encryLen) {
		//key操作
		String returnKeyStr = "";
		// The file header passes through unchanged; a longer string is cut to encryLen, and a
		// shorter one is padded with the character after its last one, so "abc" with 6 becomes
		// "abcddd".
		if(keyStr.equals(mFileHeader)){
			returnKeyStr = keyStr;
		}else{
			if(keyStr.length() > encryLen){
				returnKeyStr = keyStr.substring(0,encryLen);
			}else{
				char[] suppCharArr = new char[encryLen - keyStr.length()];
				// An empty keyStr that differs from the header throws
				// StringIndexOutOfBoundsException here.
				char lastChar = keyStr.charAt(keyStr.length()-1);
				
				for(int i=0;i<encryLen - keyStr.length();i++){
					suppCharArr[i] = (char) (lastChar + 1);//keyStr最后一位后面的字符进行补足
				}
				returnKeyStr = keyStr + String.valueOf(suppCharArr);
			}
		}
		
		return returnKeyStr;
	}
	/**
	 * 解密是调用，取消修饰
	 */
	private String getUnSuppyKeyStr(String supplyKeyStr) {
		//key操作
		String returnKeyStr = "";
		if(this.mFileHeader.equals(supplyKeyStr)){
			returnKeyStr = supplyKeyStr;
		}else{
			int strLen = supplyKeyStr.length();
			char tailChar = supplyKeyStr.charAt(strLen-1);
			int index = strLen-1;
			// Strips the trailing run of the last character, so "abcddd" becomes "abc"; a string
			// made of one repeated character, such as "dddd", gives null.
			while(index>=0 && supplyKeyStr.charAt(index) == tailChar){
				index--;
			}
			if(index>=0){
				returnKeyStr = supplyKeyStr.substring(0, index+1);
			}else{
				returnKeyStr = null;
			}
		}
		
		return returnKeyStr;
	}
}
