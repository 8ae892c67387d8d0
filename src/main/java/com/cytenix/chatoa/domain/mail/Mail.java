package com.cytenix.chatoa.domain.mail;

/**
 * 一封邮件。type: 0 收件箱；1 草稿；2 已发送；3 发件箱；4 已删除；5 垃圾邮件；6/7 彻底删除的最旧/最新标记
 */
public class Mail {
    public long id;            //本地数据库中的行号，0表示尚未保存
    public String uid;         //服务器上的邮件标识（IMAP UID 或 POP3 UIDL）
    public String from;
    public String to;
    public String subject;
    public String content;
    public String sendDate;    //发送时间，毫秒数
    public boolean isSeen;
    public boolean hasAttach;
    public int type;
    public boolean isSelected;
}
