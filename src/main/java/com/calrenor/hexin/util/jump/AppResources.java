/*
 * Loads two UTF-8 property files from the app assets only when first needed, answers string and
 * app-config lookups from them, and opens raw asset streams by a numeric type. loadProperties
 * loads both files ahead of time, but getString and getAppConfig each load their own file if the
 * field is still null, so calling loadProperties first is optional. A missing asset leaves the
 * field null, so lookups return null and the next lookup tries the load again.
 */
package com.calrenor.hexin.util.jump;

import com.calrenor.hexin.crypto.CipherUtil;
import com.calrenor.hexin.util.storage.FileStorage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * AppResources 应用资源。
 */
public class AppResources {

	/** 密钥 */
	public static final byte[] keyBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/** 解密工具类 **/
	private static final CipherUtil cipher = new CipherUtil(keyBytes);
	/** 字符串配置文件 */
	private Properties stringProperties;

	/** 应用程序开关配置文件 */
	private Properties appConfigProperties;

	/**
	 * 加载资源配置文件
	 */
	public void loadProperties() {
		// An IOException is only printed here, so the field stays null and the getters retry the
		// load later.
		if (stringProperties == null)
			try {
				stringProperties = loadPropertyFile("string.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}

		if (appConfigProperties == null)
			try {
				appConfigProperties = loadPropertyFile("appconfig.properties");
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 加载property文件
	 * 
	 * @param fileName
	 * @return 文件不存在时返回null
	 * @throws IOException
	 */
	private Properties loadPropertyFile(String fileName) throws IOException {
		// A null stream means the asset is absent, and the method returns null rather than an
		// empty Properties.
		InputStream is = FileStorage.openAsset(fileName);
		if (is != null) {
			Properties props = new Properties();
			try {
				props.load(new InputStreamReader(is, "UTF-8"));
			} finally {
				// Closing in finally releases the asset even when parsing throws, and the
				// exception still reaches the caller.
				is.close();
			}

			return props;
		} else
			return null;
	}

	/**
	 * 得到某个资源类型
	 * 
	 * @param nType
	 *            资源类型
	 * @return DataInputStream 如果文件有问题return null
	 */
	public DataInputStream openResourceStream(int nType) {

		InputStream is = null;

		// Only types 1 and 13 map to an asset. Any other type leaves the stream null, so the
		// method returns null. The caller must close the stream it receives.
		switch (nType) {
		case 1:
			is = FileStorage.openAsset("resource.dat");
			break;
		case 13:
			is = FileStorage.openAsset("function.xml");
			break;
		}
		if (is != null) {
			DataInputStream dis = new DataInputStream(is);
			
			return dis;
		} else
			return null;
	}

	/**
	 * 查询String
	 * 
	 * @param name
	 * @return 查询到的值，配置文件加载失败时return null
	 */
	public String getString(String name) {
		if (stringProperties == null)
			try {
				stringProperties = loadPropertyFile("string.properties");
			} catch (IOException e) {
				// Unlike loadProperties, a load failure here becomes a null result with nothing
				// printed.
				return null;
			}
		
		return stringProperties == null ? null : stringProperties.getProperty(name);
	}

	/**
	 * 判断是否为调试模式了
	 * 
	 * @return boolean true false
	 */
	public boolean isDebugMode() {

		String value = getAppConfig("debugmode");
		if (value != null) {
			// parseBoolean accepts "true" in any letter case, and any other text, such as "yes",
			// gives false.
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	/**
	 * 返回应用配置参数
	 * 
	 * @param name
	 *            属性名称
	 * @return 属性的值
	 */
	public String getAppConfig(String name) {
		if (appConfigProperties == null)
			try {
				appConfigProperties = loadPropertyFile("appconfig.properties");
			} catch (IOException e) {
				return null;
			}
		return appConfigProperties == null ? null : appConfigProperties.getProperty(name);
	}
}
