package com.obvaro.model;

import java.io.Serializable;

/**
 * 验证码
 */
public class CheckCode extends CommonReturnTemple implements Serializable {
}
