create table t_bas_imageconfig (fid bigint primary key, fnumber varchar(50), fenable varchar(1));
create table t_bas_imageconfig_l (fid bigint);
create table t_bas_invoice (fid bigint primary key, finvoicetype varchar(10), findexfield varchar(255) default ' ');
create table t_bas_invoicekey (fid bigint, finvoicekey varchar(50), finvoicevalue varchar(255));
