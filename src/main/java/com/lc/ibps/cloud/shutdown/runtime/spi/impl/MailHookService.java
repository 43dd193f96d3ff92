/*
 * Shutdown hook of type "mail" that emails a notice that the service went offline. It reads mail
 * account settings and the recipient list from config/mail.setting, and builds a subject from the
 * service id, name, IP address and port. The message body is written to a temporary log file under
 * /tmp/stack/ and sent with that file attached. The file is deleted afterwards whether or not
 * sending succeeds.
 */
package com.lc.ibps.cloud.shutdown.runtime.spi.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.mail.MailAccount;
import cn.hutool.extra.mail.MailUtil;
import cn.hutool.setting.Setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail hook
 * 
 */
public class MailHookService implements HookService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String TYPE = "mail";

    private static final String HOOK_NOTIFY_TO = "hook.notify.to";

    @Override
    public String type() {
        return TYPE;
    }
    
    @Override
    public void execute(ApplicationConfig appConfig) {

        Setting mailSetting = new Setting("config/mail.setting");

        if (BeanUtils.isEmpty(mailSetting)) {
            logger.warn("mail setting is null.");
        }

        MailAccount mailAccount = new MailAccount();
        // Matching keys of the setting file fill the mail account fields such as host, port and
        // sender.
        mailSetting.toBean(mailAccount);

        // hook.notify.to holds the recipients, separated by commas or semicolons; when it is blank
        // the method returns before building or sending anything.
        String hookNotifyTos = mailSetting.get(HOOK_NOTIFY_TO);
        
        if (StrUtil.isBlank(hookNotifyTos)) {
            return; // 收件人为空，直接返回
        }

        List<String> hookNotifyToList = splitAddress(hookNotifyTos);
        for (String hookNotifyTo : hookNotifyToList) {
            logger.debug("Hook notify to email {}!", hookNotifyTo);
        }

        StringBuilder subject = new StringBuilder();

        subject.append("IBPS服务【")
        		.append(appConfig.getId()).append(":")
        		.append(appConfig.getName()).append(":")
        		.append(appConfig.getIpAddress()).append(":")
        		.append(appConfig.getPort())
        		.append("】已下线！！！");

        StringBuilder content = new StringBuilder();

        // The body repeats the subject, then adds the offline time and a reminder line, each
        // followed by a tab and newline.
        content.append(subject).append("\t\n").append("下线时间：").append(DateUtil.now()).append("\t\n").append("请及时处理！").append(DateUtil.now()).append("\t\n");
        
        File stackFileDir = new File("/tmp/stack/");
        
        FileUtil.mkdir(stackFileDir);

        //创建附件临时文件
        File stackFile = FileUtil.createTempFile("ibps-v3-", ".log", stackFileDir, true);

        FileUtil.writeString(content.toString(), stackFile, "UTF-8");
        // The finally block removes the temporary attachment even when sending throws.
        try {
            // 发送邮件
            MailUtil.send(mailAccount, hookNotifyToList, subject.toString(), content.toString(), false, stackFile);
        } finally {
            // 删除临时文件
            FileUtil.del(stackFile);
        }
    }

    private List<String> splitAddress(String addresses) {
        if (StrUtil.isBlank(addresses)) {
            return null;
        }

        List<String> result;
        // Commas take precedence, so "a, b" yields two trimmed entries and a value containing both
        // separators is split only on commas; a value with neither becomes a one-element list.
        if (StrUtil.contains(addresses, ',')) {
            result = StrUtil.splitTrim(addresses, ',');
        } else if (StrUtil.contains(addresses, ';')) {
            result = StrUtil.splitTrim(addresses, ';');
        } else {
            result = CollUtil.newArrayList(addresses);
        }
        return result;
    }
}
