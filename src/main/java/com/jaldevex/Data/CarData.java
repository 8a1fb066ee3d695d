package com.jaldevex.Data;

/**
 * 车辆数据
 */
public class CarData {
}
