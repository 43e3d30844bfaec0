package net.duohuo.magappx.main.login.model;

/**
 * 登录用户信息，由 Ioc 持有；token 为空表示未登录。
 */
public class UserPreference {

    public String token;

    public String phone;
}
