/*
 * Maps integer role codes to display names and decides which codes count as student roles.
 */
package com.calmevex.student4.ui.classroom;

public class ClassRoomRoles {

    /**
     * Any code without its own branch, 1 included, falls back to the test-classroom name.
     */
    public static String getRoleName(int role) {
        String roleName = "测试教室";
        if (role == 0) {
            roleName = "学生角色";
        } else if (role == 5) {
            roleName = "mock学生";
        } else if (role == 4) {
            roleName = "4+N角色";
        } else if (role == 2) {
            roleName = "旁听角色";
        } else if (role == 3) {
            roleName = "助教角色";
        } else if (role == 6) {
            roleName = "设备测试学生";
        }

        return roleName;
    }

    /**
     * 判断是否为学生类角色，如果是返回true，不是返回false
     *
     * @param role 用户角色
     * @return 判断结果
     */
    public static boolean isStudentRole(int role) {
        // Codes 0, 1, 5 and 6 are student roles, and 2, 3 and 4 are not. Code 1 has no name of its
        // own in getRoleName.
        return role == 0 || role == 1 || role == 5
                || role == 6;
    }

}
