/*
 * Declares an empty class with no properties, constructor or members.
 */
package cn.sytalor.pharmacist.bean

class AuditOrderBean
