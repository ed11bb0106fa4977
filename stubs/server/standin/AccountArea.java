/* Stand-in server, login and account area: logins (password, SMS, role choice), tokens, SMS codes, passwords, profile. */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Fail;
import standin.StandInServer.Req;
import standin.StandInServer.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers every account route on the shared server in its constructor; handlers read and change
 * the server's accounts, sessions and SMS codes, and report refusals by throwing Fail with a code.
 */
final class AccountArea {
    final StandInServer s;
    /** Secret of the first login step, by phone; the role step spends it. */
    final Map<String, String> secrets = new HashMap<>();

    AccountArea(StandInServer s) {
        this.s = s;
        // The first login step checks the password but issues no token: it answers the account's
        // roles plus a secret, which api/login/type must send back.
        s.post("api/login/password", r -> roles(r, checkPassword(r.s("phone"), r.s("password"))));
        s.post("api/login/sms", r -> {
            Account a = known(r.s("phone"));
            checkSms(a.phone, r.s("smsCode"));
            // The code is removed only after it matched, so it logs in once; a wrong code leaves
            // it usable.
            s.smsCodes.remove(a.phone);
            return roles(r, a);
        });
        s.post("api/login/type", r -> {
            Account a = known(r.s("phone"));
            String secret = secrets.get(a.phone);
            // Secrets are keyed by phone, so a newer first step overwrites an older secret, and
            // the removal below makes a repeated type call fail with 103.
            if (secret == null || !secret.equals(r.s("secret")) || !a.roles.contains(r.i("type"))) {
                throw new Fail(103, "Login expired, please log in again");
            }
            secrets.remove(a.phone);
            return login(r, a, r.i("type"));
        });
        s.post("api/login/passwordLogin", r -> {
            Account a = checkPassword(r.s("phone"), r.s("password"));
            // This login skips the role choice and takes the first listed role.
            return login(r, a, a.roles.get(0));
        });
        s.get("api/login/refreshToken", r -> {
            Session old = r.session();
            // The old token is dropped before the new one is issued, so it stops working once
            // refreshed.
            s.sessions.remove(r.token);
            return login(r, old.user, old.type);
        });
        s.post("api/sms/send", r -> {
            Account a = known(r.s("phone"));
            // Zero-padded to six digits, so a draw of 42 becomes "000042"; a new send replaces any
            // earlier code for that phone.
            String code = String.format("%06d", StandInServer.RANDOM.nextInt(1000000));
            s.smsCodes.put(a.phone, code);
            System.out.println("[stand-in] SMS code for " + a.phone + ": " + code);
            return null;
        });
        s.post("api/sms/check", r -> {
            // Checking does not remove the code, so a following reset or SMS login can still use
            // it.
            checkSms(known(r.s("phone")).phone, r.s("code"));
            return null;
        });
        s.post("api/password/reset", r -> {
            Account a = known(r.s("phone"));
            checkSms(a.phone, r.s("smsCode"));
            a.password = valid(r.s("password"));
            s.smsCodes.remove(a.phone);
            return null;
        });
        s.post("api/password/set", r -> {
            Account a = r.user();
            a.password = valid(r.s("newPassword"));
            a.isUpdatePwd = 1;
            return null;
        });
        s.post("api/password/update", r -> {
            Account a = r.user();
            // String.valueOf turns a missing password into "null", which fails the compare instead
            // of throwing; the compare ignores case.
            if (!a.password.equalsIgnoreCase(String.valueOf(r.s("password")))) {
                throw new Fail(3013, "The old password is wrong");
            }
            a.password = valid(r.s("newPassword"));
            return null;
        });
        s.get("api/user/info", r -> s.userJson(r, r.session(), r.token));
        s.post("api/user/portrait", r -> {
            r.user().portrait = r.s("portrait");
            return null;
        });
    }

    Account known(String phone) throws Fail {
        // A missing phone is refused with the same 104 as an unknown one.
        Account a = phone == null ? null : s.account(phone);
        if (a == null) {
            throw new Fail(104, "This phone number has no account");
        }
        return a;
    }

    Account checkPassword(String phone, String md5) throws Fail {
        Account a = known(phone);
        if (!a.password.equalsIgnoreCase(String.valueOf(md5))) {
            throw new Fail(103, "Wrong password");
        }
        return a;
    }

    void checkSms(String phone, String code) throws Fail {
        String sent = s.smsCodes.get(phone);
        if (sent == null) {
            throw new Fail(402, "Please get a verification code first");
        }
        // A null code also lands here, since equals(null) is false.
        if (!sent.equals(code)) {
            throw new Fail(401, "Wrong verification code");
        }
    }

    /** A new password must be an md5 hex string. */
    static String valid(String md5) throws Fail {
        // Exactly 32 hex digits of either case pass and are stored lowercased; 31 digits or a
        // non-hex letter give 3015.
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            throw new Fail(3015, "The new password is not valid");
        }
        return md5.toLowerCase();
    }

    Object roles(Req r, Account a) {
        String secret = StandInServer.randomHex(8);
        secrets.put(a.phone, secret);
        return StandInServer.map("roleTypes", a.roles, "secret", secret);
    }

    Object login(Req r, Account a, int type) {
        // The session is read back by its token, so the answer describes what issue just stored.
        String token = s.issue(a, type);
        return s.userJson(r, s.sessions.get(token), token);
    }
}
