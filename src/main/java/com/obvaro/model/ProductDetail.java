/*
 * Holds one product as read from JSON through Jackson annotations, including its pictures, tags,
 * categories and related products, and derives display values from its date strings. startTime,
 * stopTime and yjTime are stored as yyyy-MM-dd strings. Their getters parse them into Date objects
 * and fall back to the current time. getRemainingTime and getPercentageTime parse the same strings
 * again to produce a countdown string and the elapsed percentage of the start-to-stop period.
 * getCurrency fills in a default symbol on first read.
 */
package com.obvaro.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obvaro.util.StringUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProductDetail extends CommonReturnTemple implements Serializable {
    /**
     * Milliseconds per day, hour, minute and second, used to split the countdown.
     */
    private static final int DAYINT = 86400000;
    private static final int HOURINT = 3600000;
    private static final int MINUTESINT = 60000;
    private static final int SECONDINT = 1000;

	/** 默认币种是人名币 **/
	private String currency;
	private int productId;
	private String productName;
	private String productDesc;
	private String startTime;
	private String stopTime;
	private String yjTime;
	private double price;
	private String createTime;
	private String updateTime;
	private int status;
	private String rmark;
	private String tmallLink;
	private int userId;
	private int qdCount;
	private int gzCount;
	/**
	 * Maps the JSON key isGz onto the int field; getIsGz exposes it as a boolean.
	 */
	@JsonProperty("isGz")
	private int isGz;
	private int fxCount;
	private int totalCount;
	private String logo;
	private String useTsMsg;
	/**
	 * The JSON keys differ from the field names: productPic, listBq, listFl and listPro map to the
	 * lists below.
	 */
	@JsonProperty("productPic")
	private ArrayList<ProductPci> productPcis;
    /** 商品标签 **/
    @JsonProperty("listBq")
    private ArrayList<Category> tags;
	/** 所属分类 **/
	@JsonProperty("listFl")
	private ArrayList<Category> categories;
	/** 相关宝贝 **/
	@JsonProperty("listPro")
	private ArrayList<ProductDetail> relatedProducts;
	
	/**
	 * One formatter shared by the three date getters, excluded from JSON.
	 */
	@JsonIgnore
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


	/**
	 * A null or empty currency is replaced with "￥" and written back to the field, so the default
	 * sticks for later reads.
	 */
	public String getCurrency() {
		if (TextUtils.isEmpty(currency)) {
			currency = "￥";
		}
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

    public ArrayList<Category> getTags() {
        return tags;
    }

    /**
     * Returns the time left until 23:59:59 on the stop date as day:hh:mm:ss, with the day count
     * not padded. Example: 90,061,000 ms left gives 1 day with 3,661,000 ms over, which is 1 hour,
     * 1 minute and 1 second, so the result is "1:01:01:01".
     */
    @JsonIgnore
    public String getRemainingTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date endTime;
        try {
            endTime = dateFormat.parse(stopTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            // Moves the deadline to the last second of the stop day, so the product counts as
            // running for the whole of that day.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            long diffMillis = calendar.getTime().getTime() - Calendar.getInstance().getTime().getTime();

            int day = (int) (diffMillis / DAYINT);
            int hour = (int) (diffMillis % (DAYINT) / HOURINT);
            int minutes = (int) (diffMillis %(DAYINT)%(HOURINT)/ MINUTESINT);
            int second =  (int) (diffMillis% DAYINT%HOURINT%MINUTESINT/SECONDINT);

            return String.format("%d:%02d:%02d:%02d", day, hour, minutes,second) ;

        } catch (ParseException | NullPointerException e) {
            // A null or unparseable stopTime yields the fixed string "0:0:0:0", which is not
            // padded like the normal result.
            e.printStackTrace();
            return "0:0:0:0";
        }
    }

    /**
     * 众筹百分比
     * @return 未开始为-1，已结束为100
     */
    @JsonIgnore
    public int getPercentageTime() {
        // Percent of the start-to-stop span already elapsed, where the start is 00:00:00 and the
        // stop is 23:59:59. The result stays 0 if parsing fails, including for a null string,
        // which becomes "null 00:00:00".
        int percent = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            Date start = dateFormat.parse(startTime + " 00:00:00");
            Date stop = dateFormat.parse(stopTime + " 23:59:59");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stop);

            Date now = new Date();
            // Before the start the result is -1 and after the stop it is 100. Both checks come
            // before the division, so all is computed only for a running period.
            if (now.getTime() < start.getTime()) {
                return -1;
            }

            long use = now.getTime() - start.getTime();
            if(stop.getTime() < now.getTime()){
                return 100;
            }

            // use*100 is computed in long arithmetic before the integer division. Example: a
            // two-day period spans 172,799,000 ms, so 43,200,000 ms (12 hours) after the start
            // gives 4,320,000,000 / 172,799,000 = 25.
            long all = calendar.getTimeInMillis() - start.getTime();
            percent = (int) (use * 100 / all);
            if (percent < 0) {
                percent = 100;
            } else if (percent > 100) {
                percent = 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return percent;
    }

    public void setTags(ArrayList<Category> tags) {
        this.tags = tags;
    }

    public ArrayList<ProductDetail> getRelatedProducts() {
        return relatedProducts;
    }

    /**
     * True only when isGz is exactly 1.
     */
    public boolean getIsGz() {
        return isGz == 1;
    }

    public void setIsGz(int isGz) {
        this.isGz = isGz;
    }

    public void setRelatedProducts(ArrayList<ProductDetail> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public String getRmark() {
		return rmark;
	}

	public void setRmark(String rmark) {
		this.rmark = rmark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGzCount() {
		return gzCount;
	}

	public void setGzCount(int gzCount) {
		this.gzCount = gzCount;
	}

	public String getTmallLink() {
		return tmallLink;
	}

	public void setTmallLink(String tmallLink) {
		this.tmallLink = tmallLink;
	}

	public int getFxCount() {
		return fxCount;
	}

	public void setFxCount(int fxCount) {
		this.fxCount = fxCount;
	}

	/**
	 * Parses yjTime with the shared yyyy-MM-dd format. When StringUtil.isNull holds for yjTime, or
	 * parsing fails, the current time is returned instead.
	 */
	public Date getYjTime() {
		Date date;
		if (!StringUtil.isNull(yjTime)) {
			try {
				date = dateFormat.parse(yjTime);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			date = new Date();
		}
		return date;
	}

	public void setYjTime(String yjTime) {
		this.yjTime = yjTime;
	}

	public String getUseTsMsg() {
		return useTsMsg;
	}

	public void setUseTsMsg(String useTsMsg) {
		this.useTsMsg = useTsMsg;
	}

	/**
	 * Uses the same parsing and current-time fallback as getYjTime, here for stopTime. The parsed
	 * date is at midnight, unlike the 23:59:59 that the countdown uses.
	 */
	public Date getStopTime() {
		Date date;
		if (!StringUtil.isNull(stopTime)) {
			try {
				date = dateFormat.parse(stopTime);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			date = new Date();
		}
		return date;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getQdCount() {
		return qdCount;
	}

	public void setQdCount(int qdCount) {
		this.qdCount = qdCount;
	}

	/**
	 * Uses the same parsing and fallback as getYjTime, applied to startTime.
	 */
	public Date getStartTime() {
		Date date;
		if (!StringUtil.isNull(startTime)) {
			try {
				date = dateFormat.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			date = new Date();
		}
		return date;

	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public ArrayList<ProductPci> getProductPcis() {
		return productPcis;
	}

	public void setProductPcis(ArrayList<ProductPci> productPcis) {
		this.productPcis = productPcis;
	}

    /**
     * One product picture entry with a URL, two description fields and a type string, all plain
     * strings filled from the productPic JSON list.
     */
    public static class ProductPci implements Serializable {

		private String proUrl;

		private String proDesc;
		private String decs;

		private String productType;

		public String getProductType() {
			return productType;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public String getProDesc() {
			return proDesc;
		}

		public void setProDesc(String proDesc) {
			this.proDesc = proDesc;
		}

		public String getDecs() {
			return decs;
		}

		public void setDecs(String decs) {
			this.decs = decs;
		}

		public String getProUrl() {
			return proUrl;
		}

		public void setProUrl(String proUrl) {
			this.proUrl = proUrl;
		}

	}
}
